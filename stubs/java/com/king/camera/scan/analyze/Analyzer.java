package com.king.camera.scan.analyze;

public interface Analyzer {
}
