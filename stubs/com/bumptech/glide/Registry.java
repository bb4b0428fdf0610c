// Stand-in for Glide's Registry: the loaders the app registers, by model and data class.
package com.bumptech.glide;

import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.util.HashMap;
import java.util.Map;

public class Registry {

    private final Map<String, ModelLoaderFactory<?, ?>> factories = new HashMap<>();

    /** The factory becomes the one loader for this model and data class. */
    public synchronized <Model, Data> Registry replace(Class<Model> modelClass, Class<Data> dataClass,
                                                       ModelLoaderFactory<? super Model, ? extends Data> factory) {
        factories.put(modelClass.getName() + "->" + dataClass.getName(), factory);
        return this;
    }

    @SuppressWarnings("unchecked")
    synchronized <Model, Data> ModelLoaderFactory<Model, Data> get(Class<Model> modelClass, Class<Data> dataClass) {
        return (ModelLoaderFactory<Model, Data>) factories.get(modelClass.getName() + "->" + dataClass.getName());
    }
}
