/*
 * Declares accessor pairs only; the Java types here (long ids, double prices and fees, int
 * quantity and delivery mode, String names) fix the types of the cart model's fields.
 */
package io.realm;

/**
 * Stand-in for the interface Realm's annotation processor generates for
 * com.obtevan.reval.localdb.model.CartRealm: one realmGet$/realmSet$ pair per stored field, which
 * the model implements on its plain fields.
 */
public interface com_obtevan_reval_localdb_model_CartRealmRealmProxyInterface {
    long realmGet$id();
    void realmSet$id(long id);
    long realmGet$user_id();
    void realmSet$user_id(long user_id);
    long realmGet$chef_id();
    void realmSet$chef_id(long chef_id);
    String realmGet$chef_name();
    void realmSet$chef_name(String chef_name);
    double realmGet$delivery_fees();
    void realmSet$delivery_fees(double delivery_fees);
    double realmGet$min_order_amount();
    void realmSet$min_order_amount(double min_order_amount);
    int realmGet$delivery_mode();
    void realmSet$delivery_mode(int delivery_mode);
    double realmGet$total_price();
    void realmSet$total_price(double total_price);
    double realmGet$price();
    void realmSet$price(double price);
    int realmGet$qty();
    void realmSet$qty(int qty);
    String realmGet$avg_delivery_time();
    void realmSet$avg_delivery_time(String avg_delivery_time);
    long realmGet$dish_id();
    void realmSet$dish_id(long dish_id);
    String realmGet$dish_name();
    void realmSet$dish_name(String dish_name);
    long realmGet$emirate_id();
    void realmSet$emirate_id(long emirate_id);
    String realmGet$emirate_name();
    void realmSet$emirate_name(String emirate_name);
}
