/*
 * Gives the talk-to-astrologer catalog entries a type, which inherits the "IN" regional price from
 * CommonPriceModel.
 */
package com.zenrivik.mpanchang.model.productcatalog;

public class TalkToAstrologer15Min extends CommonPriceModel{

}
