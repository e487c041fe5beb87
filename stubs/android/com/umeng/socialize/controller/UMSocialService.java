/* Stand-in for the Umeng social sign-in SDK (not served, not rebuilt): the screen only holds it. */
package com.umeng.socialize.controller;

public interface UMSocialService {
}
