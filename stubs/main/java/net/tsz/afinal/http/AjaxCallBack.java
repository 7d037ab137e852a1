/*
 * Stand-in for afinal's AjaxCallBack (afinal is served by no registry): a small working replacement
 * written for this project, with only the members its code calls. Each callback does nothing here.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
