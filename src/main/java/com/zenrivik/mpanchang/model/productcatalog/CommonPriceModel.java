/*
 * Holds one Gson-mapped regional price read from the JSON key "IN". The Business Yantra, Kundali,
 * Navgrah Yantra and talk-to-astrologer price types all extend it.
 */
package com.zenrivik.mpanchang.model.productcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonPriceModel implements Serializable {
   @SerializedName("IN")
   @Expose
   private IN regionPrice;

   public IN getRegionPrice() {
      return regionPrice;
   }
}
