/*
 * Keeps SDK state in public static mutable fields, shared across the process by whatever code
 * reads or assigns them; initialized starts false and the object fields start null.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser;

public abstract class NNGSdkState
{
  public static boolean initialized;
  public static Handler handler;
  public static NNGCallbackListener callbackListener;
  public static Activity activity;
  public static SimpleUser user;
  public static q.j_2 listener;
  public static Dialog dialog;
  
  public NNGSdkState() {}
  
  static 
  {
    // Instantiated for its side effects only.
    new o0();
  }
}
