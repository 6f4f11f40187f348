/*
 * Maps string keys to lists of trackers, starting with an empty map. The getter returns that live
 * map, so callers change it in place.
 */
package com.dalvanix.beans;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteUser
{
    private HashMap<String, ArrayList<Tracker>> userFavorites;

    public FavoriteUser()
    {
        userFavorites = new HashMap<>();
    }

    public HashMap<String, ArrayList<Tracker>> getUserFavorites()
    {
        return userFavorites;
    }

    public void setUserFavorites(HashMap<String, ArrayList<Tracker>> userFavorites)
    {
        this.userFavorites = userFavorites;
    }
}
