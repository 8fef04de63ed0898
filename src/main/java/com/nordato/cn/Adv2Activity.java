package com.nordato.cn;

/**
 * 首页第2张广告的详情，与第1张相同
 */
public class Adv2Activity extends Adv1Activity {
}
