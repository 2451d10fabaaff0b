// Page effects of utils.EffectiveMagician. Each takes the address of the editor's 8-bit RGB
// cv::Mat and changes that Mat in place.
#include <jni.h>

#include <algorithm>

#include <opencv2/imgproc.hpp>

// An odd window, about a sixteenth of the page's shorter side, wider than a stroke of writing.
static int windowSize(const cv::Mat &img) {
    return std::max(3, std::min(img.rows, img.cols) / 16 | 1);
}

// Colour: each pixel is divided by the paper's brightness around it (the page with its writing
// taken out), which evens the light and keeps the colours; then the contrast is raised.
extern "C" JNIEXPORT void JNICALL
Java_com_syrebex_cam_document_scanner_apps_free_utils_EffectiveMagician_realMagic(JNIEnv *, jclass, jlong matAddr) {
    cv::Mat &img = *reinterpret_cast<cv::Mat *>(matAddr);
    cv::Mat paper;
    cv::cvtColor(img, paper, cv::COLOR_RGB2GRAY);
    int window = windowSize(img);
    cv::dilate(paper, paper, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(window, window)));
    cv::medianBlur(paper, paper, window);
    cv::cvtColor(paper, paper, cv::COLOR_GRAY2RGB);
    cv::divide(img, paper, img, 255);
    img.convertTo(img, -1, 1.3, -50);
}

// Text: grey, then an adaptive threshold, so that writing is black on a white page even where the
// light is uneven.
extern "C" JNIEXPORT void JNICALL
Java_com_syrebex_cam_document_scanner_apps_free_utils_EffectiveMagician_realMagicBW(JNIEnv *, jclass, jlong matAddr) {
    cv::Mat &img = *reinterpret_cast<cv::Mat *>(matAddr);
    cv::Mat grey;
    cv::cvtColor(img, grey, cv::COLOR_RGB2GRAY);
    cv::adaptiveThreshold(grey, img, 255, cv::ADAPTIVE_THRESH_MEAN_C, cv::THRESH_BINARY, windowSize(img), 15);
}
