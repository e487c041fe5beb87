/* Stand-in for the Umeng social sign-in SDK (not served, not rebuilt): hands out a service that does nothing. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
		};
	}
}
