/*
 * Single-method callback interface that hands back a result of any type.
 */
package cn.com.welrara.tnsh.interf;

public interface ICallbackResult {
   void OnBackResult(Object s);
}
