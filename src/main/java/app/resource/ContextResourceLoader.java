/*
 * Adapts an Android Context into a factory for loading raw resources as InputStreams. build
 * creates a RawResourceLoader that holds the context and this object. This object then acts as the
 * opener: open turns a raw resource id into a stream through Resources.openRawResource, and close
 * closes that stream. get exposes the wrapped context.
 */
package app.resource;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import loading.Loader;
import loading.LoaderFactory;
import loading.LoaderRegistry;
import loading.RawResourceLoader;
import loading.ResourceOpener;

import provider.Provider;

public final class ContextResourceLoader implements LoaderFactory, ResourceOpener, Provider {
    public final Context context;

    public ContextResourceLoader(Context context2) {
        this.context = context2;
    }

    @Override
    public Object get() {
        return this.context;
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    /**
     * The argument must be a stream returned by open, or the cast fails.
     */
    @Override
    public void close(Object obj) throws IOException {
        ((InputStream) obj).close();
    }

    @Override
    public Object open(int i, Resources.Theme theme, Resources resources) {
        return resources.openRawResource(i);
    }

    @Override
    public Loader build(LoaderRegistry registry) {
        return new RawResourceLoader(this.context, this);
    }
}
