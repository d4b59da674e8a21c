// Stand-in for the AdWhirl ad layout, which no registry serves: an empty view that fetches and
// shows no ad.
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	public interface AdWhirlInterface {
	}

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
	}
}
