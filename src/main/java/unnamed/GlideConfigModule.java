package unnamed;

import android.content.Context;

import java.io.InputStream;

public class GlideConfigModule extends GlideModuleBase {

    @Override
    public void registerComponents(Context context, ImageLoader3 imageLoader, ComponentRegistry componentRegistry) {
        // UrlModel to InputStream loads go through StreamLoader in place of earlier loaders.
        componentRegistry.replace(UrlModel.class, InputStream.class, new StreamLoader.Factory(context));
    }

}
