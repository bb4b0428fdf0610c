// Stand-in for Glide's RequestOptions under its obfuscated name f.e_2 (all members live in RequestOptions).
package com.bumptech.glide.f;

import com.bumptech.glide.request.RequestOptions;

public class e_2 extends RequestOptions {
}
