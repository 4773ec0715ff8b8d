package directory.jewish.jewishdirectory.data;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

/**
 * One banner or rectangle ad; GetAdThread decodes the GIF at image into mGifImage.
 */
public class AdData {

	public int id;
	public String image;
	/**
	 * transient keeps the decoded GIF out of both serialization and Gson.
	 */
	public transient GifAnimationDrawable mGifImage;
}
