package com.nordato.cn;

/**
 * 首页的常见问题入口，与设置里的常见问题相同
 */
public class NormalProblem2Activity extends NormalProblemActivity {
}
