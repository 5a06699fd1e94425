/*
 * Shared constants: cache and state keys, audio file suffixes, and integer codes used as request
 * and result codes between screens. Some values repeat across the two groups; for example
 * REQ_SET_PRICE and RES_SET_PRICE are both 8193, and REQ_ASK_ME and RES_TO_ANSWER are both 8192.
 * So a code only identifies a case when it is read in its role, as a request code or as a result
 * code.
 */
package com.ixvira.ec;

/**
 * Description:一些常量 <br/>
 */
public interface UserConstant {

  public static final String CACHE_AUDIO_URL = "cache_audio_url";
  public static final String IS_APP_RUNNING = "is_app_running";
  public static final String AUDIO_END = ".amr";
  public static final String MP3_END = ".mp3";

  /**
   * Request codes in this block run consecutively from 28672 to 28679, so a new code here has to
   * take an unused value or an onActivityResult branch would match two screens.
   */
  int REQ_QA_DETAIL = 28672;  //问题详情
  int REQ_QA_ASK = 28673;  //提问
  int REQ_QA_ANSWER = 28674;// 回答
  int REQ_PRO_DETAIL = 28675;// 名师详情
  int REQ_PRO_ASK = 28676;// 专家提问
  int REQ_MINE_QUES = 28677;// 我的问题
  int REQ_QA_LISTEN = 28678;// 回答的问题
  int REQ_CHOOSE_ANSWER = 28679;// 选择答案
  int REQ_SET_PRICE = 8193;  //设置价格
  int REQ_ASK_ME = 8192;  //问我
  int REQ_EXPERT_QUE = 36866;
  int REQ_INCOME = 36865;
  int REQ_EXPERT_CENTER = 36867;
  int REQ_CODE_LOGIN = 12289;  //登录
  int REQ_USER_INFO = 12290;  //用户信息
  int REQ_FOLLOW = 12291;  //关注
  int REQ_FOLLOW_EXPERT = 12292;  //关注专家
  int REQ_BIND = 12293;
  int REQ_MINE_MSG = 32769;  //个人信息
  int REQ_SETTING = 32770;  //设置
  int REQ_CODE_FIELD = 32771;  //擅长领域
  int REQ_APPLY_EXPERT = 32772;  //申请领域
  int REQ_APPLY_WAIT = 32773;  //等待审核


  int REQ_CHOOSE_PIC = 4098;  //选择图片
  int RES_GO_MAIN_QUE = 4097;  //去获取更多
  /**
   * camera
   */
  public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
  /**
   * 照片
   */
  public static final int REQUEST_CODE_GETIMAGE_PHOTOS = 2;
  int RES_SET_PRICE = 8193;
  int RES_TO_ANSWER = 8192;
  int RES_ANS_HIDE = 8194;  //答案隐藏了，刷新答案
  int RES_CODE_LOGIN_SUCC = 16386;  //登录成功的code
  int RES_LOGIN_CANCEL = 16391;  //登录取消的code
  int RES_CODE_SHARE_SUCC = 16395;  //分享成功的code
  int RES_CODE_GO_RECOM = 16396;// 推荐
  int RES_CODE_GOFIND = 16393;  //去获取更多
  /**
   * These follow codes reuse 28673 to 28676, the same values as REQ_QA_ASK through REQ_PRO_ASK, so
   * they can only be told apart as result codes.
   */
  int RES_EXP_FOLLOW = 28675;// 专家粉丝
  int RES_EXP_UNFOLLOW = 28676;
  int RES_QUE_UNFOLLOW = 28674;// 问题粉丝
  int RES_QUE_FOLLOW = 28673;
  int RES_CHOOSE_FIELD = 393218;// 擅长领域
  int RES_CHOOSE_DATE = 393217;

}
