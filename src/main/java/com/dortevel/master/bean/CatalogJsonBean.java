/*
 * Holds the five string fields of one catalogue link, which JSON mapping fills by field name, so
 * each field must keep its JSON key's exact spelling; each getter returns its field, and nothing
 * here sets or checks the values.
 */
package com.dortevel.master.bean;

/**
 * The catalogue link of a component or menu entry (Gson-mapped "catalogue_component").
 */
public class CatalogJsonBean {
    private String catalogue_app_id;
    private String category_id;
    private String screen_type;
    private String app_type;
    private String home_screen_id;

    public String getCatalogue_app_id() {
        return catalogue_app_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getHome_screen_id() {
        return home_screen_id;
    }
}
