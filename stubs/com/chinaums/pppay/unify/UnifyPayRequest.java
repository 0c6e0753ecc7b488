// Stand-in for ChinaUMS unified pay (com.chinaums.pppay.unify, not served on Maven Central): the
// pay request, its channel ("04": Alipay mini program) and the order data from the server.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
  public String payChannel;
  public String payData;
}
