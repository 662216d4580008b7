/*
 * Callback that receives one int result code.
 */
package com.dalvarel.socl.ads;

public interface ResultListener 
{
	void onResult(int result);
}
