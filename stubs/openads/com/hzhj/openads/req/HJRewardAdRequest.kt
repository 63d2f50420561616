// Stand-in for the HJ ads SDK's rewarded video request (com.hzhj.openads.req).
package com.hzhj.openads.req

class HJRewardAdRequest(val placementId: String, val userId: String, val options: Map<String, Any>?)
