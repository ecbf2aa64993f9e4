/*
 * Top-level Gson model of the catalog reply. It wraps the catalog object found under the
 * "mPanchangProductCatalog" key, and that object is null when the key is absent.
 */
package com.zenrivik.mpanchang.model.productcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductCatalogResponse {
  @SerializedName("mPanchangProductCatalog")
   @Expose
  private MPanchangProductCatalog mPanchangProductCatalog;

  public MPanchangProductCatalog getMPanchangProductCatalog(){
    return mPanchangProductCatalog;
  }
}
