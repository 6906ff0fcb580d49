// Stand-in for Umeng social's UMediaObject: something that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
