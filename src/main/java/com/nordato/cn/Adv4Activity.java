package com.nordato.cn;

/**
 * 首页第4张广告的详情，与第1张相同
 */
public class Adv4Activity extends Adv1Activity {
}
