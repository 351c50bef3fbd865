/*
 * Plain mutable holder of three public strings, id, name and cityState, with no JSON key mapping.
 */
package com.briteria.android.user.model;

public class AddFlatModel {

    public String id, name, cityState;
}
