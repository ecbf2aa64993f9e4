package com.zenrivik.mpanchang.listener;

import com.zenrivik.mpanchang.model.productcatalog.ProductCatalogResponse;

/**
 * Receives the product price catalog once it has been loaded.
 */
public interface ProductListener {
    void onProductLoaded(ProductCatalogResponse response);
}
