/*
 * Builds each server endpoint URL by appending a fixed path to one base address. The base is read
 * from the nordato.server system property, or a built-in default, when the class initializes.
 * Every other constant is computed from it at that same moment, so changing the property later
 * does not change them. Paths ending in a question mark let callers append query parameters
 * directly.
 */
package com.nordato.cn.util;

/**
 * 网络请求地址配置
 *
 *
 */
public class HttpUrlConstant {


                /**
                 * Has no trailing slash, so every path below starts with one. The property must
                 * likewise be given without a trailing slash, or the joined URLs would contain a
                 * double slash.
                 */
                public static final String URL = System.getProperty("nordato.server", "http://203.0.113.10:82");	//服务器地址
                public static final String LOGIN_ACCESS = URL + "/user/apploginshiro?";			//登录
                public static final String GET_START_IMAGE = URL + "/Advent/getAdventStartImg";			//获取启动图片
                public static final String REGISTER_ACCESS = URL + "/user/appRegist?";		//注册
                public static final String SAVE_ACCESS = URL + "/user/updatePwd?";			//忘记密码
                public static final String ADDRESS = URL + "/user/updateUserInfo?";			//用户地址的修改
                /**
                 * These four list constants all resolve to the same findGoodsPageByRQ path.
                 * Requests built from them differ only in what the caller appends or posts.
                 */
                public static final String RENQI_GOODS_ACCESS = URL + "/winn/findGoodsPageByRQ";			//人气最热商品列表
                public static final String ZONGXU_GOODS_ACCESS = URL + "/winn/findGoodsPageByRQ";			//总需人次最低的商品列表
                public static final String ZUIXIN_GOODS_ACCESS = URL + "/winn/findGoodsPageByRQ"; 			//最新上架的商品列表
                public static final String JINDU_GOODS_ACCESS = URL + "/winn/findGoodsPageByRQ";			//夺宝进度最高的商品列表
                /**
                 * HttpClientUtil and HttpCartClientUtil both post their JSON array body to this
                 * endpoint.
                 */
                public static final String BUY_GOODS = URL + "/goods/buyGoods";			//商品购买
                public static final String OLD_GOODS_DETAIL = URL + "/goods/findGoodsVo?";			//获取过期商品信息
                public static final String FIND_RECOMMEND_GOODS = URL + "/winn/findRecommendGoods?";			//推荐商品信息
                public static final String OLD_JIEXIAO = URL + "/winn/findHistoryWin?";			//往期揭晓  加载跟多
                public static final String NEW_JIEXIAO = URL + "/winn/findRecentGoods?";			//最新揭晓
                public static final String SHARE_SHAIDAN = URL + "/winbill/findWin_BillGoods?";			//分享晒单
                public static final String GET_BALANCE = URL + "/user/refershUser?";			//获取用户余额
                public static final String QUERY_LAST_RECORD = URL + "/winn/queryBuyDesc?";			//一元夺宝与获得奖品  上一条帖子
                public static final String QUERY_GOODS_WIN = URL + "/winn/queryGoodsWin?";			//获取用户是否中奖
                public static final String GET_SHOUYE_XIAOXI = URL + "/news/findAll";			//主页消息
                public static final String GET_FAXIAN_XIAOXI = URL + "/activity/findAll";			//发现消息
                public static final String GET_APP_ADVS = URL + "/Advent/findAdvent";			//获取app广告列表
                public static final String NEW_QISHU = URL + "/goods/findNewQishu?";			//获取一个商品的最新期数
                public static final String TB_RECORD = URL + "/order/findBuyList?";			//一元夺宝记录  购买后 查找
                public static final String CZ_RECORD = URL + "/charge/findMine?";			//充值记录
                public static final String ZJ_RECORD = URL + "/winn/findWinnMine?";			//中奖记录
                public static final String QUERY_DAOJISHI = URL + "/winn/querydaojishi?";			//查询获奖nickname及倒计时剩余时间
                public static final String ADD_TOKEN = URL + "/user/addtoken?";			//提交token
                public static final String SEND_NUM = URL + "/user/appSendNum?";			//提交id
                public static final String DUOQI_CANYU = URL + "/order/joinMore?";			//多期参与
                public static final String GOODSBUY_RECORD = URL + "/winn/findHistoryBuyList?";			//商品购买记录
                public static final String MY_SHAIDAN_UPLOAD = URL + "/winbill/uploadBill?";			//我的  晒单上传
                /**
                 * Unlike the other entries, this path sits directly under the base with no
                 * controller segment before it.
                 */
                public static final String MY_HEAD_UPLOAD = URL + "/uploadhead?";			//我的   用户头像上传
                public static final String GET_USER_BUY_STATE=URL +"/order/findUserJoin?";			//获取用户购买商品的状态
                public static final String WEIXIN_PAY=URL +"/wxPay/getWXpayBuy?";			//获取微信支付参数
                public static final String QUERY_MY_COMMOND_USER=URL +"/user/queryMyCommondUser?";			//查询自己的邀请码
                public static final String JIANGL_TIXIAN=URL +"/user/UpdateBalByCom?";			//佣金提现
                /**
                 * Has the same path as SEND_NUM, so either name reaches the same endpoint.
                 */
                public static final String CHANGE_SEND_NUM=URL +"/user/appSendNum?";

                public static final String CHONGZHI = URL +"/charge/insertMe?";			//充值
                public static final String GET_BONUS_DATA = URL +"/bonus/usebonus?";			//获取红包数据
                public static final String GET_BONUS_FINDMINE = URL +"/bonus/findMine?";			//获取我的红包
                public static final String GET_GOODSCATE = URL + "/goodscate/findAll";			//获取商品分类
                /**
                 * GET_GOODSCATE, FIND_ALL_BY_CITY and GET_CITYCATE are three distinct paths under
                 * goodscate, even though two share a label.
                 */
                public static final String FIND_ALL_BY_CITY = URL + "/goodscate/findAllByCity";			//获取商品分类

                public static final String GET_CITYCATE = URL + "/goodscate/findAllToApp";			///地区获取商品分类

}
