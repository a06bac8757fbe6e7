// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the shared part of the request builders of one entity set.
package com.pelvaro.sharefile.api;

import com.google.gson.reflect.TypeToken;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.lang.reflect.Type;
import java.net.URI;

abstract class Entity {
    final b_2 client;
    final String name;

    Entity(b_2 client, String name) {
        this.client = client;
        this.name = name;
    }

    /** A request on this entity set ("Items", "Shares", ...). */
    <T> c_2<T> set(Type type) {
        return new c_2<T>(client, type).a(name);
    }

    /** A request on the given URL, with an optional action appended ("Items(id)/Children"). */
    <T> c_2<T> on(URI url, String action, Type type) {
        return new c_2<T>(client, type).link(url).action(action);
    }

    static Type feedOf(Class<?> item) {
        return TypeToken.getParameterized(SFODataFeed.class, item).getType();
    }
}
