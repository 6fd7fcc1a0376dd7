package com.tencent.httpproxy.apiinner;

/** File access of the download proxy; FactoryManager hands out the encrypted one. */
public interface FileIO {
}
