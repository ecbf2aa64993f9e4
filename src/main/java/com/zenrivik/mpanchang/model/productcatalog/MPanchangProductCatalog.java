/*
 * Gson model of the product catalog, with one price entry per product or consultation length, each
 * read from its own JSON key. Any entry whose key is missing from the reply stays null, so callers
 * must check before reading its regional price. The price entry types share CommonPriceModel
 * except YantraComboPrice, which has its own copy of the same field.
 */
package com.zenrivik.mpanchang.model.productcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MPanchangProductCatalog implements Serializable {
  /**
   * This field is filled from the "KundaliPrice" key and is read through getKundaliPrice, not
   * through any getter named after the field.
   */
  @SerializedName("KundaliPrice")
   @Expose
  private KundaliPrice talkToAstrologer15MinPrice;
  @SerializedName("BusinessYantraPrice")
   @Expose
  private BusinessYantraPrice businessYantraPrice;
   @SerializedName("NavgrahYantraPrice")
   @Expose
  private NavgrahYantraPrice navgrahYantraPrice;
   @SerializedName("YantraComboPrice")
   @Expose
  private YantraComboPrice yantraComboPrice;
   @SerializedName("TalkToAstrologer15Min")
   @Expose
  private TalkToAstrologer15Min talkToAstrologer15Min;
   /**
    * The 30- and 60-minute entries reuse the TalkToAstrologer15Min type, so all three durations
    * share one price shape.
    */
   @SerializedName("TalkToAstrologer30Min")
   @Expose
  private TalkToAstrologer15Min talkToAstrologer30Min;
   @SerializedName("TalkToAstrologer60Min")
   @Expose
  private TalkToAstrologer15Min talkToAstrologer60Min;

  public TalkToAstrologer15Min getTalkToAstrologer15Min() {
    return talkToAstrologer15Min;
  }

  public TalkToAstrologer15Min getTalkToAstrologer30Min() {
    return talkToAstrologer30Min;
  }

  public TalkToAstrologer15Min getTalkToAstrologer60Min() {
    return talkToAstrologer60Min;
  }

  public KundaliPrice getKundaliPrice(){
    return talkToAstrologer15MinPrice;
  }

   public BusinessYantraPrice getBusinessYantraPrice() {
      return businessYantraPrice;
   }

   public NavgrahYantraPrice getNavgrahYantraPrice() {
      return navgrahYantraPrice;
   }

   public YantraComboPrice getYantraComboPrice() {
      return yantraComboPrice;
   }
}
