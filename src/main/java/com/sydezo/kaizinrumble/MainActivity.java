/*
 * Game activity; all behaviour comes from UnityPlayerActivity, with nothing added.
 */
package com.sydezo.kaizinrumble;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
}
