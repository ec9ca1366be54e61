/*
 * Holds one app's cache entry: package, label, icon, the size that sorting and the level use, the
 * size last measured by a scan, and whether the user has it selected, which starts as true.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppCacheInfo implements Cloneable{
    public String packageName;
    public String appName;
    public Drawable icon;
    public long cacheSize;
    public long scannedCacheSize;
    public boolean systemApp;
    public boolean selected = true;

    public AppCacheInfo(){
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long getCacheSize(){
        return cacheSize;
    }

    /**
     * Shallow copy through Object.clone, so the copy shares the same icon Drawable.
     */
    protected AppCacheInfo copy(){
        AppCacheInfo info = null;
        try {
            info = (AppCacheInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
