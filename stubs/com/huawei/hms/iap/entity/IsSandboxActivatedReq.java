// Stand-in for Huawei IAP (com.huawei.hms.iap.entity.IsSandboxActivatedReq).
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
