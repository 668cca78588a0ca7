/*
 * Realm model for one cart line, a dish in a user's cart with chef, delivery, emirate, price and
 * quantity fields. It can be built from a CartModel, which copies each field and computes
 * total_price as qty times price. The public getters and setters go through the realmGet$ and
 * realmSet$ proxy-interface methods instead of the fields, and setPrice and setQty recompute
 * total_price from the other stored value so that it stays equal to qty times price.
 * setTotal_price writes the total on its own, without that recomputation.
 */
package com.obtevan.reval.localdb.model;

import com.obtevan.reval.model.CartModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obtevan_reval_localdb_model_CartRealmRealmProxyInterface;

/**
 * On a managed object, Realm's generated proxy subclass overrides the realmGet$ and realmSet$
 * methods to read and write the database, so the public accessors work for both managed and
 * unmanaged objects.
 */
public class CartRealm extends RealmObject implements com_obtevan_reval_localdb_model_CartRealmRealmProxyInterface{
    /**
     * Primary key used by insertOrUpdate to replace an existing row; CartTableRealmMethod assigns
     * the current max id plus one when a model arrives with id 0.
     */
    @PrimaryKey
    private long id;
    /**
     * Queries elsewhere name these fields by string (id, user_id, dish_id, qty, total_price), so
     * renaming a field breaks those queries without a compile error.
     */
    private long user_id;
    private long chef_id;
    private String chef_name;
    private double delivery_fees,min_order_amount;
    private int delivery_mode;
    /**
     * total_price is derived as qty times price: for example, qty 3 at price 12.5 gives 37.5, and
     * getCartValue sums it over a user's rows.
     */
    private double total_price,price;
    private int qty;
    private String avg_delivery_time;
    /**
     * dish_id together with user_id finds a cart line in getCartItemById.
     */
    private long dish_id,emirate_id;
    private String dish_name,emirate_name;

    /**
     * Realm needs a public constructor without arguments to create instances.
     */
    public CartRealm() {
    }

    /**
     * A newly constructed object is unmanaged, so writing the plain fields stores the values that
     * insertOrUpdate later copies into the database; for example, qty 2 at price 7.25 gives
     * total_price 14.5.
     */
    public CartRealm(CartModel cartModel) {
        this.id = cartModel.getId();
        this.user_id = cartModel.getUser_id();
        this.chef_id = cartModel.getChef_id();
        this.chef_name = cartModel.getChef_name();
        this.delivery_mode=cartModel.getDelivery_mode();
        this.delivery_fees=cartModel.getDelivery_fees();
        this.min_order_amount=cartModel.getMin_order_amount();
        this.avg_delivery_time=cartModel.getAvg_delivery_time();
        this.dish_id = cartModel.getDish_id();
        this.dish_name = cartModel.getDish_name();
        this.emirate_id = cartModel.getEmirate_id();
        this.emirate_name = cartModel.getEmirate_name();
        this.price = cartModel.getPrice();
        this.qty = cartModel.getQty();
        // Reads the qty and price fields assigned just above, so this line must stay after both of
        // those assignments.
        this.total_price = qty*price;
    }

    public String getAvg_delivery_time() {
        // Each getter reads through realmGet$ so that a managed object returns the database value
        // instead of the plain field.
        return realmGet$avg_delivery_time();
    }

    public long getChef_id() {
        return realmGet$chef_id();
    }

    public String getChef_name() {
        return realmGet$chef_name();
    }

    public double getDelivery_fees() {
        return realmGet$delivery_fees();
    }

    public int getDelivery_mode() {
        return realmGet$delivery_mode();
    }

    public long getDish_id() {
        return realmGet$dish_id();
    }

    public String getDish_name() {
        return realmGet$dish_name();
    }

    public long getEmirate_id() {
        return realmGet$emirate_id();
    }

    public String getEmirate_name() {
        return realmGet$emirate_name();
    }

    public long getId() {
        return realmGet$id();
    }

    public double getMin_order_amount() {
        return realmGet$min_order_amount();
    }

    public double getPrice() {
        return realmGet$price();
    }

    public int getQty() {
        return realmGet$qty();
    }

    public double getTotal_price() {
        return realmGet$total_price();
    }

    public long getUser_id() {
        return realmGet$user_id();
    }

    /**
     * On a managed object, setters must run inside a Realm write transaction; on an unmanaged
     * object they only change its fields.
     */
    public void setAvg_delivery_time(String avg_delivery_time) {
        realmSet$avg_delivery_time(avg_delivery_time);
    }

    public void setChef_id(long chef_id) {
        realmSet$chef_id(chef_id);
    }

    public void setChef_name(String chef_name) {
        realmSet$chef_name(chef_name);
    }

    public void setDelivery_fees(double delivery_fees) {
        realmSet$delivery_fees(delivery_fees);
    }

    public void setDelivery_mode(int delivery_mode) {
        realmSet$delivery_mode(delivery_mode);
    }

    public void setDish_id(long dish_id) {
        realmSet$dish_id(dish_id);
    }

    public void setDish_name(String dish_name) {
        realmSet$dish_name(dish_name);
    }

    public void setEmirate_id(long emirate_id) {
        realmSet$emirate_id(emirate_id);
    }

    public void setEmirate_name(String emirate_name) {
        realmSet$emirate_name(emirate_name);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setMin_order_amount(double min_order_amount) {
        realmSet$min_order_amount(min_order_amount);
    }

    public void setPrice(double price) {
        realmSet$price(price);
        // Recomputes the total from the stored qty and the new price: qty 4 at price 3.0 gives
        // 12.0.
        this.realmSet$total_price(realmGet$qty()*price);
    }

    public void setQty(int qty) {
        realmSet$qty(qty);
        // Recomputes the total from the new qty and the stored price: changing qty from 2 to 5 at
        // price 10.0 moves total_price from 20.0 to 50.0.
        this.realmSet$total_price(qty * realmGet$price());
    }

    /**
     * Sets the total on its own; a later setQty or setPrice overwrites it with qty times price.
     */
    public void setTotal_price(double total_price) {
        realmSet$total_price(total_price);
    }

    public void setUser_id(long user_id) {
        realmSet$user_id(user_id);
    }

    /**
     * For an unmanaged object these methods read and write the plain fields directly.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public long realmGet$user_id() {
        return user_id;
    }

    @Override
    public void realmSet$user_id(long user_id) {
        this.user_id=user_id;
    }

    @Override
    public long realmGet$chef_id() {
        return chef_id;
    }

    @Override
    public void realmSet$chef_id(long chef_id) {
        this.chef_id=chef_id;
    }

    @Override
    public String realmGet$chef_name() {
        return chef_name;
    }

    @Override
    public void realmSet$chef_name(String chef_name) {
        this.chef_name=chef_name;
    }

    @Override
    public double realmGet$delivery_fees() {
        return delivery_fees;
    }

    @Override
    public void realmSet$delivery_fees(double delivery_fees) {
        this.delivery_fees=delivery_fees;
    }

    @Override
    public double realmGet$min_order_amount() {
        return min_order_amount;
    }

    @Override
    public void realmSet$min_order_amount(double min_order_amount) {
        this.min_order_amount=min_order_amount;
    }

    @Override
    public int realmGet$delivery_mode() {
        return delivery_mode;
    }

    @Override
    public void realmSet$delivery_mode(int delivery_mode) {
        this.delivery_mode=delivery_mode;
    }

    @Override
    public double realmGet$total_price() {
        return total_price;
    }

    /**
     * Plain write with no recomputation; setTotal_price, setPrice and setQty all end their total
     * update here.
     */
    @Override
    public void realmSet$total_price(double total_price) {
        this.total_price=total_price;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    /**
     * Raw price write; unlike setPrice, it leaves total_price unchanged.
     */
    @Override
    public void realmSet$price(double price) {
        this.price=price;
    }

    @Override
    public int realmGet$qty() {
        return qty;
    }

    /**
     * Raw qty write; unlike setQty, it leaves total_price unchanged.
     */
    @Override
    public void realmSet$qty(int qty) {
        this.qty=qty;
    }

    @Override
    public String realmGet$avg_delivery_time() {
        return avg_delivery_time;
    }

    @Override
    public void realmSet$avg_delivery_time(String avg_delivery_time) {
        this.avg_delivery_time=avg_delivery_time;
    }

    @Override
    public long realmGet$dish_id() {
        return dish_id;
    }

    @Override
    public void realmSet$dish_id(long dish_id) {
        this.dish_id= dish_id;
    }

    @Override
    public String realmGet$dish_name() {
        return dish_name;
    }

    @Override
    public void realmSet$dish_name(String dish_name) {
        this.dish_name=dish_name;
    }

    @Override
    public long realmGet$emirate_id() {
        return emirate_id;
    }

    @Override
    public void realmSet$emirate_id(long emirate_id) {
        this.emirate_id=emirate_id;
    }

    @Override
    public String realmGet$emirate_name() {
        return emirate_name;
    }

    /**
     * Each of the 15 fields declared above has a matching realmGet$ and realmSet$ pair, and this
     * is the last one.
     */
    @Override
    public void realmSet$emirate_name(String emirate_name) {
        this.emirate_name = emirate_name;
    }
}
