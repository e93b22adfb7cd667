package com.zenbefen.android.factory;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.fragment.CompLiveInteractiveStyle2VideoFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;

/**
 * The live room of a channel (the extra id), shown by CompLiveInteractiveStyle2VideoFragment. Its
 * settings are those of the live module: the module of the extra sign when this screen is its
 * detail, else the module whose detail this screen is (as from a spot list's live row). The other
 * extras go to the room as its arguments (e.g. live_data_list, the channel list of the player).
 */
public class CompLiveInteractiveStyle2Activity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The fragment transaction below needs an id to add the room into this container.
        content.setId(View.generateViewId());
        setContentView(content);
        // With no extras, the sign and id read below are null.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        args.putString("sign", liveSign(args.getString("sign")));
        // The channel id goes to the constructor; the same bundle, with the sign replaced, becomes
        // the arguments.
        CompLiveInteractiveStyle2VideoFragment fragment = new CompLiveInteractiveStyle2VideoFragment(args.getString("id"));
        fragment.setArguments(args);
        // commitNow adds the room before onCreate returns.
        getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commitNow();
    }

    /**
     * Uses the given module when its detail is the live room, else the first such module in
     * module_list. If no module qualifies, the sign comes back unchanged.
     */
    private static String liveSign(String sign) {
        if (isLive(ConfigureUtils.getModule(sign))) {
            return ConfigureUtils.getModule(sign).getSign();
        }
        for (ModuleBean module : ConfigureUtils.module_list) {
            if (isLive(module)) {
                return module.getSign();
            }
        }
        return sign;
    }

    private static boolean isLive(ModuleBean module) {
        return module != null && Go2Util.LIVE_INTERACTIVE.equals(module.getModule_data().get("detail"));
    }
}
