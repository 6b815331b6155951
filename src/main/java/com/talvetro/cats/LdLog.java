package com.talvetro.cats;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RoundVo;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

/**
 * Description: 日志类，这里主要是接入了DS的日志
 */

public class LdLog {

    // 自定义打印的TAG
    public static final String TAG = "sam";

    /**
     * 自定义日志
     * @param eventId 自定义事件ID
     * @param param1
     * @param param2
     * @param extStr1
     */
    public static void customFlow(final String eventId, final String param1, final String param2, final String extStr1) {
        // Every method here posts to the UI thread and returns at once. The record is built and
        // sent to CalbeDexV2API later, from the captured final arguments. IThreadManager must
        // already be registered in ServiceLocator, because its result is used without a check.
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CustomEventVo cev = new CustomEventVo();
                // param1 and param2 map to EventParam and EventParamValue. extStr1 keeps the same
                // name in every record type.
                cev.EventId = eventId;
                cev.EventParam = param1;
                cev.EventParamValue = param2;
                cev.extStr1 = extStr1;
                CalbeDexV2API.CustomEventFlow(cev);
            }
        });
    }

    /**
     * 【2】道具流水
     * @param iGoodsType 物品类型
     * @param iGoodsId 物品ID
     * @param Count
     * @param Reason 原因
     * @param AddOrReduce 增加还是减少
     * @param extStr1
     */
    public static void itemFlow(final int iGoodsType,final int iGoodsId,final int Count,
                                final int Reason,final int AddOrReduce,final String extStr1){

        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // itemFlow sends no price or level. itemMoneyFlow adds iMoney, Level and
                // iMoneyType to the same item fields.
                ItemVo itemVo = new ItemVo();
                itemVo.iGoodsType = iGoodsType;
                itemVo.iGoodsId = iGoodsId;
                itemVo.Count = Count;
                itemVo.Reason = Reason;
                itemVo.AddOrReduce = AddOrReduce;
                itemVo.extStr1 = extStr1;
                CalbeDexV2API.ItemFlow(itemVo);
            }
        });

    }

    /**
     * 【3】道具金钱流水
     * @param iGoodsType 物品类型
     * @param iGoodsId  物品ID
     * @param Count 数目
     * @param iMoney 价格（道具价格）
     * @param Level
     * @param iMoneyType
     * @param extStr1
     */
    public static void itemMoneyFlow(final int iGoodsType,final int iGoodsId,final int Count,final int iMoney,
                                     final int Level,final int iMoneyType,final String extStr1){

        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ItemMoneyVo itemMoneyVo = new ItemMoneyVo();
                itemMoneyVo.iGoodsType = iGoodsType;
                itemMoneyVo.iGoodsId = iGoodsId;
                itemMoneyVo.Count = Count;
                itemMoneyVo.iMoney = iMoney;
                itemMoneyVo.Level = Level;
                itemMoneyVo.iMoneyType = iMoneyType;
                itemMoneyVo.extStr1 = extStr1;
                CalbeDexV2API.ItemMoneyFlow(itemMoneyVo);
            }
        });

    }

    /**
     *金币流水
     * @param money 金币数目
     * @param reason 原因
     * @param type 增加还是减少
     * @param moneyType
     * @param userCurrency 变化后的金币数目
     * @param level
     * @param extStr1
     */
    public static void moneyFlow(final int money,final int reason,final int type,
                                 final int moneyType,final int userCurrency, final int level,final String extStr1 ){
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MoneyVo vo = new MoneyVo();
                vo.iMoney = money;
                vo.Reason = reason;
                // The type argument is stored as AddOrReduce, and userCurrency becomes AfterMoney,
                // the balance after the change.
                vo.AddOrReduce = type;
                vo.iMoneyType = moneyType;
                vo.Level = level;
                vo.extStr1 = extStr1;
                vo.AfterMoney = userCurrency;
                CalbeDexV2API.MoneyFlow(vo);
            }
        });
    }

    /**
     * 【5】回合流水
     * @param BattleID 关卡ID
     * @param BattleType 关卡类型
     * @param RoundScore 回合分数
     * @param RoundTime 回合时间
     * @param Result 回合结果
     * @param extStr1
     */
    public static void roundFlow(final int BattleID,final int BattleType,
                                 final int RoundScore,final int RoundTime,final int Result,final String extStr1){
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RoundVo rv = new RoundVo();
                rv.BattleID = BattleID;
                rv.BattleType = BattleType;
                rv.RoundScore = RoundScore;
                rv.RoundTime = RoundTime;
                rv.Result = Result;
                rv.extStr1 = extStr1;
                CalbeDexV2API.RoundFlow(rv);
            }
        });

    }


}
