package com.nordato.cn;

/**
 * 首页第5张广告的详情，与第1张相同
 */
public class Adv5Activity extends Adv1Activity {
}
