// Stand-in for Huawei IAP (com.huawei.hms.iap.entity.IsSandboxActivatedResult).
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
}
