package com.zenbefen.android.factory.utils.share;

import android.os.Bundle;

/**
 * A share platform. The bundle holds title, content, content_url, pic_url and the picture's PNG
 * bytes (bitmap).
 */
public interface IShare {
    /**
     * Keys missing from the bundle come out as null.
     */
    void share(Bundle bundle);
}
