/*
 * Keeps one process-wide catalog reply in a lazily created singleton. Some caller stores the reply
 * with setResponse, and any code can then read it through getInstance().getResponse().
 */
package com.zenrivik.mpanchang.model.productcatalog;

public class ProductCatalogHolder {
   private static ProductCatalogHolder instance;

   private ProductCatalogResponse response;

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static ProductCatalogHolder getInstance() {
      if (instance == null) {
         instance = new ProductCatalogHolder();
      }

      return instance;
   }

   /**
    * Null until setResponse has been called.
    */
   public ProductCatalogResponse getResponse() {
      return response;
   }

   public void setResponse(ProductCatalogResponse response) {
      this.response = response;
   }
}
