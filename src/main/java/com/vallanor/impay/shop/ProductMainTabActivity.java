package com.vallanor.impay.shop;

import com.vallanor.impay.base.PlainActivity;

/**
 * 商品购物: a screen that the service grid opens; it shows its title.
 */
public class ProductMainTabActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "商品购物";
    }
}
