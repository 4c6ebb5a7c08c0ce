// Stand-in for Zendesk Belvedere: where a picked file comes from.
package com.zendesk.belvedere;

public enum BelvedereSource {
    Camera,
    Gallery
}
