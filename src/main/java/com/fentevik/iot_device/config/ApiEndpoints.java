/*
 * Collects the relative request paths of a backend HTTP API as static string fields, together with
 * two root URLs, baseUrl and backupBaseUrl. Each path names a resource segment and then an action
 * segment, and most end with '?' so a query string can follow directly. The paths declared before
 * baseUrl are final compile-time constants, while the two roots and every path after them are
 * plain static fields that any code can reassign. The class holds no joining logic and no methods,
 * so the way a root and a path are combined, and any order of use, is left to the code that reads
 * these fields.
 */
package com.fentevik.iot_device.config;

/**
 * Every member is static, so one copy of each string is shared across the process; the implicit
 * public constructor would only create an object with no state of its own.
 */
public class ApiEndpoints {

    /**
     * 电量数据
     */
    public static final String electricityList = "electricity/list?";

    /**
     * 获取服务报告须知
     */
    public static final String orderDoc = "order/doc?";

    /**
     * 获取订单服务类型
     */
    public static final String orderServiceType = "order/serviceType?";

    /**
     * 获取可选服务车列表
     */
    public static final String orderServiceCar = "order/servicecar?";

    /**
     * 是否是返修单
     */
    public static final String orderIsReturn = "order/isReturn?";

    /**
     * 添加订单时选择服务车
     */
    public static final String orderSelectServiceCar = "order/selectServiceCar?";

    /**
     * 能效测算
     */
    public static final String energyEfficiencyCalculate = "energyefficiency/calculate?";

    /**
     * 能效测算保存
     */
    public static final String energyEfficiencyCalculateSave = "energyefficiency/calculatesave?";

    /**
     * 能效图表
     */
    public static final String energyEfficiencyShowChart = "energyefficiency/showchart?";

    /**
     * 修改第二页图表
     */
    public static final String measureChart = "measure/chart?";

    /**
     * 多空压机能效显示
     */
    public static final String energyEfficiencyMultShow = "energyefficiency/multeshow?";

    /**
     * 多空压机能效经济型报告
     */
    public static final String energyEfficiencyEconReport = "energyefficiency/econreport?";

    /**
     * 编辑电表工程报告
     */
    public static final String measureMeterReport = "measure/meterreport?";

    /**
     * 能效报告
     */
    public static final String energyEfficiencyReport = "Energyefficiency/report?";

    /**
     * 权限管理
     */
    public static final String aclManage = "acl/manage?";

    /**
     * 报警参数配置列表
     */
    public static final String alarmSettingList = "Alarm/settingList?";


    /**
     * The alarm group mixes 'Alarm/' and 'alarm/' as its first segment, and nothing here maps one
     * spelling to the other, so each string leaves this class exactly as typed; copy the case of
     * the path you mean when adding a sibling.
     */
    public static final String alarmParams = "alarm/alarmParams?";

    /**
     *  新增、修改报警参数配置
     */
    public static final String alarmSave = "alarm/save?";

    /**
     *  报警列表
     */
    public static final String alarmList = "alarm/alarmlist?";

    /**
     * 删除报警配置
     */
    public static final String alarmDeleteSetting = "alarm/delSetting?";


    /**
     * Opens the station group; the add, delete, detail and report paths below repeat the same
     * first segment as a literal, with no shared prefix constant, so renaming that segment means
     * editing each field on its own.
     */
    public static final String stationList = "station/list?";

    /**
     * 添加项目
     */
    public static final String stationAdd = "station/add?";

    /**
     * 删除项目
     */
    public static final String stationDelete = "station/delete?";

    /**
     * 项目详情
     */
    public static final String stationDetail = "station/detail?";

    /**
     * 报告列表
     */
    public static final String stationReportList = "station/reportList?";

    /**
     * 查看报告
     */
    public static final String stationReport = "station/report?";

    /**
     * Sits among the station paths but uses the 'library/' segment, the same as libraryList and
     * libraryInfo near the end; placement in this file carries no meaning at runtime.
     */
    public static final String libraryHelper = "library/helper?";

    /**
     * 对比图表列表
     */
    public static final String stationContrastChartList = "station/contrastChartList?";

    /**
     * 获取最新数据
     */
    public static final String stationLastData = "station/lastdata?";

    /**
     * The contrast-chart actions are split across two places: list and mod here, and save, Eshow
     * and delete further down.
     */
    public static final String stationContrastChartMod = "station/contrastChartMod?";

    /**
     * 协议列表
     */
    public static final String electricityProtocol = "electricity/protocol?";

    /**
     * Worked example of the trailing '?': appending 'a=1&b=2' to this field gives
     * 'electricity/delete?a=1&b=2', so callers add no separator of their own before the first
     * parameter.
     */
    public static final String electricityDelete = "electricity/delete?";

    /**
     * These electricity paths are final, whereas electricitySave, electricityBrand and
     * electricityModel near the end are reassignable, so one resource has paths with two different
     * kinds of field.
     */
    public static final String electricityDetail = "electricity/detail?";

    /**
     * The action is spelled 'lastdata' in lower case here and under flow, compressor and
     * Energyefficiency, while the multi-unit variant uses 'multLastdata'; match the exact spelling
     * of a sibling rather than the field name.
     */
    public static final String electricityLastData = "electricity/lastdata?";

    public static final String electricityShowData = "electricity/showdata?";


    /**
     * 保存电子签名
     */
    public static final String orderSignature = "order/signature?";


    /**
     * 车辆列表
     */
    public static final String serviceCarManage = "Servicecar/manage?";

    /**
     * 车辆添加
     */
    public static final String serviceCarAdd = "Servicecar/add?";

    /**
     * 车辆删除
     */
    public static final String serviceCarDelete = "Servicecar/delete?";

    /**
     * 能效设备列表
     */
    public static final String energyEfficiencyList = "Energyefficiency/list?";


    /**
     * 编辑能效设备
     */
    public static final String energyEfficiencyAdd = "Energyefficiency/add?";

    /**
     * 编辑能效中的建立工程
     */
    public static final String measureAdd = "measure/add?";

    /**
     * 能效设备详情
     */
    public static final String energyEfficiencyDetail = "Energyefficiency/detail?";

    /**
     * 能效设备删除
     */
    public static final String energyEfficiencyDelete = "Energyefficiency/delete?";

    /**
     * 能效最新数据
     */
    public static final String energyEfficiencyLastData = "Energyefficiency/lastdata?";

    /**
     * 能效显示数据
     */
    public static final String energyEfficiencyShowData = "Energyefficiency/showdata?";

    /**
     * 能效计算比功率
     */
    public static final String energyEfficiencyCalUnitConsumption = "Energyefficiency/calUnitConsumption?";

    /**
     * 能效经济型保存
     */
    public static final String energyEfficiencySaveEncon = "Energyefficiency/saveEncon?";

    /**
     * 获取能效经济型列表
     */
    public static final String energyEfficiencyEnconList = "Energyefficiency/enconList?";

    /**
     * 删除经济型
     */
    public static final String energyEfficiencyDeleteEncon = "energyefficiency/deleteencon?";


    /**
     * Starts with a capital 'E' although its neighbours use 'energyefficiency/'; the field names
     * are all camelCase and do not reveal which spelling the string holds, so check the value, not
     * the name.
     */
    public static final String energyEfficiencyReportList = "Energyefficiency/reportList?";

    /**
     * 获取能源效率历史经济型列表
     */
    public static final String energyEfficiencyEnconHistoryList = "energyefficiency/enconhistorylist?";

    /**
     * 获取年能耗
     */
    public static final String energyEfficiencyYearEcon = "energyefficiency/yearecon?";

    /**
     * 获取压力范围
     */
    public static final String energyEfficiencyGetRange = "energyefficiency/getrange?";

    /**
     * 工程详情
     */
    public static final String measureDetail = "measure/detail?";

    /**
     * 结束工程
     */
    public static final String measureEnd = "measure/endmeasure?";

    /**
     * Pairs with staffSaveDailyDraft and staffDailyDraftDetail declared much later; the draft
     * actions share the 'staff/' segment but are not adjacent, so search by segment when changing
     * them together.
     */
    public static final String staffDeleteDailyDraft = "staff/delDailyDraft?";

    /**
     *  获取实时定位
     */
    public static final String locateRealTimePosition = "locate/realTimePosition?";
    /**
     * 获取一天的综合定位轨迹
     */
    public static final String locateOneDayPosition = "locate/getOneDayPosition?";

    /**
     * 设备类型列表
     */
    public static final String userDeviceTypeList = "user/deviceTypeList?";

    /**
     * 设备分享列表
     */
    public static final String equipmentShareList = "Equipment/shareList?";

    /**
     * 设备删除单个分享
     */
    public static final String equipmentDeleteShare = "Equipment/delShare?";

    /**
     * 分享设备
     */
    public static final String equipmentShareDevice  = "Equipment/shareDevice?";
    /**
     * 设备查询
     */
    public static final String equipmentSearch  = "Equipment/search?";

    /**
     * 打开远程控制
     */
    public static final String compressorCmdOpenRemoteControl  = "compressorcmd/openRemoteControl?";

    /**
     * 报警推送设置
     */
    public static final String userPushSetting  ="user/getPushSetting?";

    /**
     * 提交报警推送设置
     */
    public static final String userNoticeSetting  ="user/noticeSetting?";

    /**
     * 电耗报告列表
     */
    public static final String electricityReportList  ="electricity/reportList?";

    /**
     * 获取电表报告
     */
    public static final String electricityReport  ="electricity/report?";

    /**
     * 开启关闭报告每日推送
     */
    public static final String equipmentEveryDayNotice  ="Equipment/everyDayNotice?";


    /**
     * The action names 'reportList' and 'report' recur under flow, electricity, station and
     * Energyefficiency as well, so only the resource segment tells these report paths apart.
     */
    public static final String compressorReportList  ="Compressor/reportList?";

    /**
     * The capital 'C' in 'Compressor/' differs from the lower-case 'compressor/' used by
     * compressorList and the other reassignable compressor paths near the end.
     */
    public static final String compressorReport = "Compressor/report?";

    /**
     * 查看盒子的续费订单
     */
    public static final String comboxOrderList  ="comboxinterfacerenew/orderlist?";

    /**
     * 删除订单
     */
    public static final String comboxDeleteOrder  ="comboxinterfacerenew/deleteorder?";

    /**
     * 盒子订单详情
     */
    public static final String comboxOrderDetail  ="comboxinterfacerenew/orderdetail?";

    /**
     * 盒子可续费的列表
     */
    public static final String comboxList  ="comboxinterfacerenew/list?";

    /**
     * 盒子续费和按天数续费
     */
    public static final String comboxRenewList  ="comboxinterfacerenew/renewlist?";

    public static final String alipayOrderString  ="alipay/getorderstring?";

    /**
     * Shares its first segment with the five doc-commented paths just above, making six paths
     * under that segment in all.
     */
    public static final String comboxCreateOrder  ="comboxinterfacerenew/createorder?";

    /**
     * Uses the capitalized 'FollowUp/' spelling shared by followUpList, followUpAdd and
     * followUpSave near the end, so it belongs with that reassignable group even though it is
     * itself final.
     */
    public static final String followUpModExtRemark  ="FollowUp/modExtRemark?";

    /**
     * Field names starting with flowMeter point at three different first segments: 'flow/' here,
     * 'flowmeter/' for flowMeterList and its siblings, and 'flowmetercapacity/' for the capacity
     * paths, so pick by the string.
     */
    public static final String flowMeterReadReport  ="flow/meterReadReport?";

    /**
     * One of three 'pack/' paths, with packCheckVersion and packDomainList further down.
     */
    public static final String packCheckDomain  ="pack/checkDomain?";

    public static final String stationContrastChartSave  ="station/contrastChartSave?";

    public static final String stationContrastChartEshow  ="station/contrastChartEshow?";

    public static final String stationContrastChartDelete  ="station/contrastChartDelete?";

    /**
     * The only path under the 'topology/' segment.
     */
    public static final String topologyH5  ="topology/topologyH5?";

    /**
     * Starts three 'debugtest/' paths, mod, lastdata and conclusion, all lower case.
     */
    public static final String debugTestMod  ="debugtest/mod?";

    public static final String debugTestLastData  ="debugtest/lastdata?";

    public static final String debugTestConclusion  ="debugtest/conclusion?";

    /**
     * Being final constants, strings like this one are copied by the Java compiler into every
     * class that reads them, so changing the value takes effect only after those classes are
     * recompiled too.
     */
    public static final String stationDataAnalysis  ="station/dataAnalysis?";

    public static final String stationRealtimeData  ="station/realtimeData?";

    /**
     * Starts a run of eight 'compressorcmd/' actions; with compressorCmdOpenRemoteControl above
     * and compressorCmdAdminAuth just after, ten fields share that lower-case segment.
     */
    public static final String compressorCmdCurrentStatus  ="compressorcmd/currentStatus?";

    public static final String compressorCmdCurrentOnOffPower  ="compressorcmd/currentOnOffPower?";

    public static final String compressorCmdOnOffRecordList  ="compressorcmd/onOffRecordList?";

    public static final String compressorCmdApplyPowerRecord  ="compressorcmd/applyPowerRecord?";

    public static final String compressorCmdDeviceAdminList  ="compressorcmd/deviceAdminList?";

    public static final String compressorCmdApplyPower  ="compressorcmd/applyPower?";

    public static final String compressorCmdApplyPowerList  ="compressorcmd/applyPowerList?";

    public static final String compressorCmdRemoteOnOff  ="compressorcmd/remoteOnOff?";

    /**
     * 获取优先控制权
     */
    public static final String compressorCmdAdminAuth  ="compressorcmd/adminAuth?";

    /**
     * These three comment actions live under 'order/', separate from the capitalized 'Comment/'
     * like, reply and deleteReply paths near the end.
     */
    public static final String orderCommentTags  ="order/commentTags?";

    public static final String orderComment  ="order/comment?";

    public static final String orderGetComment  ="order/getComment?";

    public static final String staffDailyList  ="staff/dailyList?";

    public static final String staffDailyDetail  ="staff/dailyDetail?";

    /**
     * The string's action is 'getDailyDraftDetail', so the field name drops the 'get' that the
     * path keeps.
     */
    public static final String staffDailyDraftDetail  ="staff/getDailyDraftDetail?";

    public static final String staffSaveDailyDraft  ="staff/saveDailyDraft?";

    public static final String staffSaveDaily  ="staff/saveDaily?";

    /**
     * Sits apart from the other recharge paths, which begin at rechargeActivity; eleven fields use
     * the 'recharge/' segment in all.
     */
    public static final String rechargeComboxRenewRecord  ="recharge/comboxRenewRecord?";

    /**
     * Opens the multi-unit energyefficiency block, whose actions all carry a 'mult' prefix inside
     * the string.
     */
    public static final String energyEfficiencyMultList  ="energyefficiency/multList?";

    public static final String measureList  ="measure/list?";

    public static final String energyEfficiencyMultDetail  ="energyefficiency/multDetail?";

    public static final String energyEfficiencyMultLastData  ="energyefficiency/multLastdata?";

    public static final String energyEfficiencyMultReportList  ="energyefficiency/multReportList?";

    public static final String energyEfficiencyMultReport  ="energyefficiency/multReport?";

    /**
     * The only entry in this multi-unit block whose first segment is capitalized.
     */
    public static final String energyEfficiencyMultMeterReadReport  ="Energyefficiency/multMeterReadReport?";

    public static final String energyEfficiencyMultEnconList  ="energyefficiency/multEnconList?";

    public static final String energyEfficiencyMultDeleteEncon  ="energyefficiency/multDeleteencon";

    public static final String energyEfficiencyMultCalUnitConsumption  ="energyefficiency/multCalUnitConsumption";

    public static final String energyEfficiencyMultSaveEncon  ="energyefficiency/multSaveEncon";

    public static final String energyEfficiencyMultAdd  ="energyefficiency/multAdd?";

    public static final String energyEfficiencyMultShowData  ="energyefficiency/multShowdata?";

    /**
     * Three 'tool/' paths, lower case in both segments.
     */
    public static final String toolCheckMode  ="tool/checkmode?";

    public static final String toolCalibreList  ="tool/calibrelist?";

    public static final String toolCalculate  ="tool/calculate?";

    /**
     * Thirteen 'stationenergy/' paths exist: nine run from here to stationEnergyCalculate and four
     * more appear from stationEnergySaveCalculate on, interleaved with energyefficiency paths.
     */
    public static final String stationEnergyConfigList  ="stationenergy/configList?";

    public static final String stationEnergyConfigFlowmeterList  ="stationenergy/configFlowmeterList?";

    public static final String stationEnergyConfigElectricList  ="stationenergy/configElectricList?";

    public static final String stationEnergyConfigCompressorList  ="stationenergy/configCompressorList?";

    public static final String stationEnergyConfigSystemPressList  ="stationenergy/configSystemPressList?";

    public static final String stationEnergyConfigStationCompressor  ="stationenergy/configSationCompressor?";

    public static final String stationEnergyEverydayCount  ="stationenergy/everydayCount?";

    public static final String stationEnergyCalculateList  ="stationenergy/calculateList?";

    public static final String stationEnergyCalculate  ="stationenergy/calculate?";

    /**
     * Capitalized like energyEfficiencyMultMeterReadReport, while stationMeterReadReport and
     * flowMeterReadReport use their own segments for the same action name.
     */
    public static final String energyEfficiencyMeterReadReport  ="Energyefficiency/meterReadReport?";

    public static final String packCheckVersion  ="pack/checkVersion?";

    public static final String packDomainList  ="pack/domainlist?";

    public static final String userSendVerifyEmail  ="user/sendVerifyEmail?";

    /**
     * Of the six time-detect and meter-read paths here, stationCalTimeDetect and
     * stationMeterReadReport use 'Station/' and the other four use 'station/'.
     */
    public static final String stationTimeDetectResList  ="station/timeDetectResList?";

    public static final String stationCalTimeDetect  ="Station/calTimeDetect?";

    public static final String stationSaveTimeDetect  ="station/saveTimeDetect?";

    public static final String stationTimeDetectReportList  ="station/timeDetectReportList?";

    public static final String stationMeterReadReport  ="Station/meterReadReport?";

    public static final String stationTimeDetectReport  ="station/timeDetectReport?";

    public static final String userExperienceUserInfo  ="user/experienceUserInfo?";

    /**
     * Five 'flowmetercapacity/' paths follow, all lower case in the segment and camelCase in the
     * action.
     */
    public static final String flowMeterCapacityHistoryRecord  ="flowmetercapacity/historyRecord?";

    public static final String flowMeterCapacitySaveRecord  ="flowmetercapacity/saveRecord?";

    public static final String flowMeterCapacityReportList  ="flowmetercapacity/reportList?";

    public static final String flowMeterCapacityReportChart  ="flowmetercapacity/reportChart?";

    public static final String flowMeterCapacityMeterReading  ="flowmetercapacity/meterReading?";

    /**
     * Despite the extra space between static and final, this is an ordinary final constant like
     * its neighbours.
     */
    public static  final String rechargeActivity  ="recharge/getRechargeActivity?";

    public static final String rechargeOrder  ="recharge/order?";

    public static final String rechargeOrderString  ="recharge/getOrderString?";

    public static final String rechargeApiList  ="recharge/apirechargelist?";

    public static final String rechargeFlowMeterList  ="recharge/flowmeterlist?";

    public static final String rechargeVerifyCode  ="recharge/verifycode?";

    public static final String rechargeRenew  ="recharge/renew?";

    public static final String rechargeDeviceRenewRecord  ="recharge/deviceRenewRecord?";

    public static final String rechargeComboxRenewList  ="recharge/comboxRenewList?";

    public static final String rechargeComboxRenew  ="recharge/comboxRenew?";

    public static final String stationEnergySaveCalculate  ="stationenergy/saveCalculate?";

    public static final String stationEnergyIndexList  ="stationenergy/indexlist?";

    /**
     * Shares the action 'indexlist' with stationEnergyIndexList above; only the first segment
     * differs.
     */
    public static final String energyEfficiencyIndexList  ="energyefficiency/indexlist?";

    public static final String stationEnergyEverydayDetail  ="stationenergy/everydayDetail?";

    public static final String energyEfficiencyPowerChart  ="energyefficiency/powerchart?";

    /**
     * Last stationenergy path; its action keeps a capital 'R' in 'isRight'.
     */
    public static final String stationEnergyIsRight  ="stationenergy/isRight?";

    public static final String interfaceStatisticsIndex  ="/interfacestatistics/index?";

    /**
     * Not final, unlike the paths above, so code can point every later request at another root by
     * assigning this field; later reads see the new value. It ends with '/', so a path with no
     * leading slash, such as userLogin, joins to it with exactly one slash between.
     */
    public static String baseUrl = "http://app.meterhost.example/";
    /**
     * Starts with the same value as baseUrl; nothing in this class switches between the two roots,
     * so any use of this one depends on code that reads it.
     */
    public static String backupBaseUrl = "http://app.meterhost.example/";


    /**
     * IOT登录
     */
    public static String userLogin = "user/login?";
    /**
     * IOT 发送注册验证码 动态码
    */
    public static String userSendCode = "user/sendCode?";

    /**
     * IOT 忘记密码
     */
    public static String userRetrievePwdLogin = "user/retrievePwdLogin?";

    /**
     * Reassignable like every field from baseUrl on; the action is written 'modPWD' while the
     * field says Password.
     */
    public static String userModPassword = "user/modPWD?";

    public static String userModNickName = "user/modNickNname?";

    public static String userModEmail = "user/modEmail?";

    /**
     * The segment here is lower-case 'equipment/', while the share, search, delete-share and
     * daily-notice paths above use 'Equipment/'.
     */
    public static String equipmentIndex="equipment/index?";

    /**
     * User management paths; list, mod, save and delete share the lower-case 'user/' segment with
     * the login and profile paths.
     */
    public static String userList="user/list?";
    public static String userMod="user/mod?";

    public static String userSave="user/save?";

    public static String userDelete="user/delete?";

    public static String userPicRecord="user/picRecord?";

    /**
     * The only path under 'config/'.
     */
    public static String configIndex="config/index?";
    //获取广告
    public static String userAdvert="/user/advert?";



    /**
     * 流量计列表
     */
    public static String flowMeterList = "flowmeter/list?";

    /**
     * 流量计编辑
     */
    public static String flowMeterMod = "flowmeter/mod?";

    /**
     * 流量计详情
     */
    public static String flowMeterDetail = "flowmeter/detail?";

    /**
     * 流量计删除
     */
    public static String flowMeterDelete = "flowmeter/del?";

    /**
     *流量计实时数据
     */
    public static String flowMeterShowData = "flowmeter/showdata?";

    /**
     * 获取空压机列表
     */
    public static String compressorList = "compressor/list?";

    /**
     * Eleven 'compressor/' paths run from compressorList through compressorSaveServiceSetting, and
     * compressorAlarmList further down makes twelve, all lower case.
     */
    public static String compressorMod = "compressor/mod?";

    public static String compressorGetModel = "compressor/getModel?";

    public static String compressorSave = "compressor/save?";

    public static String compressorDetail = "compressor/detail?";

    public static String compressorLastData = "compressor/lastdata?";

    public static String compressorShowData = "compressor/showdata?";

    public static String compressorDelete = "compressor/delete?";

    public static String compressorServiceList = "compressor/servicelist?";

    public static String compressorGetServiceSetting = "compressor/getServiceSetting?";

    public static String compressorSaveServiceSetting = "compressor/saveServiceSetting?";

    /**
     * The only path under 'report/'.
     */
    public static String reportEchartData = "report/echartData?";

    /**
     * Business, contacts and store paths each offer their own list, detail or save, and delete
     * actions under separate segments.
     */
    public static String businessList = "business/list?";
    public static String businessDetail = "business/detail?";

    public static String businessSave = "business/save?";

    public static String businessDelete = "business/delete?";

    public static String followUpList = "FollowUp/list?";

    public static String followUpAdd = "FollowUp/add?";

    public static String followUpSave = "FollowUp/save?";

    public static String contactsList = "contacts/list?";
    public static String contactsDetail = "contacts/detail?";

    public static String contactsSave = "contacts/save?";

    public static String contactsDelete = "contacts/delete?";

    public static String storeList = "store/list?";

    public static String storeSave = "store/save?";

    public static String storeAdd = "store/add?";

    public static String storeDetail = "store/detail?";

    public static String storeGraphicDetails = "store/graphicDetails?";

    public static String storeProductParameters = "store/productParameters?";

    public static String storeDelete = "store/delete?";

    /**
     * Staff paths are split between these reassignable fields and the final daily and draft paths
     * declared earlier.
     */
    public static String staffList = "staff/list?";

    public static String staffSave = "staff/save?";

    public static String staffSaveCustomer = "/staff/saveStaffCustomer?";

    /**
     * Three 'department/' paths: list, save and delete.
     */
    public static String departmentList = "department/list?";

    public static String departmentSave = "department/save?";

    public static String departmentDelete = "department/delete?";

    /**
     * Order paths appear here as reassignable fields and earlier as final constants, such as
     * orderDoc and orderComment, under the same 'order/' segment.
     */
    public static String orderAdd = "order/add?";

    public static String orderList = "order/list?";

    public static String orderDetail = "order/detail?";

    public static String orderActive = "order/active?";

    public static String orderActiveLog = "order/activelog?";

    public static String messageList = "message/list?";

    /**
     * The only path under 'file/'.
     */
    public static String fileUploadPic = "file/uploadPic?";

    public static String orderDelete = "order/del?";

    public static String compressorAlarmList = "compressor/alarmlist?";

    public static String staffDelete = "staff/delete?";

    public static String messageMarkAsRead = "message/markAsRead?";

    public static String messageIndex = "message/index?";

    public static String messageCount = "message/count?";

    public static String userAround = "user/around?";

    public static String userExpRegister = "user/expRegister?";

    public static String userModCompanyInfo = "user/modCompanyInfo?";

    public static String userCompanyInfo = "user/companyInfo?";

    /**
     * 权限设置
     */
    public static String aclSetting = "acl/setting?";
    /**
     * With aclSetting and the final aclManage, the 'acl/' segment has three paths.
     */
    public static String aclSave = "acl/save?";

    public static String userCenter = "user/center?";

    //点赞
    public static String commentLike="Comment/like?";
    //回复
    public static String commentReply="Comment/reply?";

    /**
     * Third of the capitalized 'Comment/' actions, after like and reply.
     */
    public static String commentDeleteReply="Comment/deleteReply?";

    public static String userInviteAgain="user/Inviteagain?";

    public static String orderModCompanions="order/modCompanions?";

    /**
     * The action keeps 'ID' in upper case, while the field ends in 'Id'.
     */
    public static String userUpdateDeviceId="user/updateDeviceID?";

    /**
     * 安全退出记录
     */
    public static String userLoginOut = "user/loginOut?";
    /**
     * 流量计
     */
    public static String flowBrand = "flow/brand?";
    /**
     * The 'flow/' segment here covers brand, model, protocol, save, list, delete, detail,
     * lastdata, showdata and report paths, separate from the 'flowmeter/' list and detail paths
     * above.
     */
    public static String flowModel = "flow/model?";

    public static String flowProtocol = "flow/protocol?";
    public static String flowSave = "flow/save?";
    /**
     * Compare flowMeterList: both end in 'list?', but this one uses 'flow/' and that one
     * 'flowmeter/', so the two fields produce different requests.
     */
    public static String flowList = "flow/list?";
    public static String flowDelete = "flow/delete?";
    public static String flowDetail = "flow/detail?";
    public static String flowLastData = "flow/lastdata?";
    public static String flowShowData = "flow/showdata?";
    public static String flowReportList = "flow/reportList?";
    public static String flowReport = "flow/report?";
    /**
     * 电耗
     */
    public static String electricitySave = "electricity/save?";
    /**
     * Brand and model actions mirror flowBrand and flowModel, with the 'electricity/' segment
     * instead.
     */
    public static String electricityBrand = "electricity/brand?";
    public static String electricityModel = "electricity/model?";

    /**
     * 资料库
     */
    public static String libraryList = "library/list?";
    /**
     * With libraryList and libraryHelper, these are the three 'library/' paths, the last field in
     * the class.
     */
    public static String libraryInfo = "library/info?";






}
