package com.vallanor.impay.adapter;

/**
 * The grid form of the account menu; PersonalActivity_t10 only declares a field of this type and
 * shows its menus through PersonListViewAdapter.
 */
public class PersonGridViewAdapter {
}
