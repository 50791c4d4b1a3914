package in.alritix.fullscreenimmersive;

import android.content.Context;
import android.view.View;

/**
 * The invisible view that ImmersiveService adds as an overlay window; its system UI visibility
 * hides the bars.
 */
public class InvisibleTriggerView extends View {

    public InvisibleTriggerView(Context context) {
        super(context);
    }
}
