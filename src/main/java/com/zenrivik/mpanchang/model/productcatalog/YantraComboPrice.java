/*
 * Holds a regional price under the "IN" key in the same way as CommonPriceModel. It is a separate
 * class and does not extend CommonPriceModel.
 */
package com.zenrivik.mpanchang.model.productcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YantraComboPrice implements Serializable {
   @SerializedName("IN")
   @Expose
   private IN regionPrice;

   public IN getRegionPrice() {
      return regionPrice;
   }
}
