/*
 * An empty class with no members, which CustomerCreditCard extends.
 */
package com.ht.orders.databeans;

public class CustomerProfileDataBean {
}
