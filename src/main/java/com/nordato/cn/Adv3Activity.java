package com.nordato.cn;

/**
 * 首页第3张广告的详情，与第1张相同
 */
public class Adv3Activity extends Adv1Activity {
}
