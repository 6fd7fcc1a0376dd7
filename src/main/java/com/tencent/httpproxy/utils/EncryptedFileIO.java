package com.tencent.httpproxy.utils;

import com.tencent.httpproxy.apiinner.FileIO;

/** The download proxy's encrypted file access, as FactoryManager.getEncryptFileIO gives it. */
public class EncryptedFileIO implements FileIO {
}
