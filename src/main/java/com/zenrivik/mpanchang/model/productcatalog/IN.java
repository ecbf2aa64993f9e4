/*
 * Holds a pair of prices that Gson reads from the JSON fields "OfferPrice" and "ActualPrice". Both
 * are kept and returned as unparsed strings, so callers must convert them if they need numbers.
 */
package com.zenrivik.mpanchang.model.productcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IN implements Serializable {
   @SerializedName("OfferPrice")
   @Expose
   private String offerPrice;
   @SerializedName("ActualPrice")
   @Expose
   private String actualPrice;

   public String getOfferPrice() {
      return offerPrice;
   }

   public String getActualPrice() {
      return actualPrice;
   }
}
