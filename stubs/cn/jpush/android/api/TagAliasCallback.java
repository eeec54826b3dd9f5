// Stand-in for the push client's TagAliasCallback (the Android push SDK is not served by any
// registry): the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
