// Stand-in for appcompat-v7's SearchView: the framework SearchView with appcompat's own
// OnQueryTextListener type, forwarded to the framework listener. Not the real library.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike appcompat's SearchView, this one is an android.widget.SearchView.
 */
public class SearchView extends android.widget.SearchView {

	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQueryTextListener(final OnQueryTextListener listener) {
		if (listener == null) {
			super.setOnQueryTextListener((android.widget.SearchView.OnQueryTextListener) null);
			return;
		}
		super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return listener.onQueryTextSubmit(query);
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return listener.onQueryTextChange(newText);
			}
		});
	}

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}
}
