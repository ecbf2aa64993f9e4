/*
 * Gives the "KundaliPrice" catalog entry its own type, which inherits the "IN" regional price from
 * CommonPriceModel.
 */
package com.zenrivik.mpanchang.model.productcatalog;

public class KundaliPrice extends CommonPriceModel{

}
