package in.oku.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView that also takes drawables (letter avatars) as its placeholder and
 * error images.
 */
public class OkuNetworkImage extends NetworkImageView {

	public OkuNetworkImage(Context context) {
		this(context, null);
	}

	public OkuNetworkImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OkuNetworkImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the drawable while the image loads **/
	public void setDefaultImageResId(Drawable defaultImage) {
		setDefaultImageDrawable(defaultImage);
	}

	/** Shows the drawable when the image fails to load **/
	public void setErrorImageResId(Drawable errorImage) {
		setErrorImageDrawable(errorImage);
	}

	/** Loads the image at the url through the given Volley image loader **/
	public void loadImage(String url, ImageLoader imageLoader) {
		setImageUrl(url, imageLoader);
	}
}
