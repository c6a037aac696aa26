/*
 * Configures Glide for the app so that every image loaded from a URL is fetched through Volley's
 * HTTP stack. Glide picks this module up as the app's single AppGlideModule.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class GlideConfigModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide imageLoader, Registry componentRegistry) {
        // GlideUrl to InputStream loads go through VolleyUrlLoader in place of earlier loaders.
        componentRegistry.replace(GlideUrl.class, InputStream.class, new VolleyUrlLoader.Factory(context));
    }

}
