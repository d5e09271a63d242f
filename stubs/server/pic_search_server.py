#!/usr/bin/env python3
"""Stand-in for the picture-search server, which is not to be had: a small working replacement.

POST /api/tiku/picSearch with {"base64Img": "data:image/jpg;base64,..."} and a header "token".
It reads the text in the picture with tesseract (Debian's tesseract-ocr, tesseract-ocr-chi-sim) and
answers the questions of questions.json that share at least half their characters with it, best first.
Answers are {"code", "msg", "data"}: 200 found (or an empty list), 1019 no token, 400 bad image.
Run: python3 stubs/server/pic_search_server.py [port]   (18080 is the app's search_base_url)
"""
import base64
import binascii
import json
import os
import subprocess
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'questions.json'), encoding='utf-8') as f:
    BANK = json.load(f)


def letters(text):
    return {c for c in text if c.isalnum()}


def search(body, token):
    if not token:
        return {'code': 1019, 'msg': '未登录，请先登录'}
    image = (body.get('base64Img') or '').split(',', 1)[-1]
    if not image:
        return {'code': 400, 'msg': '没有收到图片'}
    try:
        data = base64.b64decode(image, validate=True)
    except binascii.Error:
        return {'code': 400, 'msg': '图片不是 base64 编码'}
    with tempfile.NamedTemporaryFile(suffix='.jpg') as picture:
        picture.write(data)
        picture.flush()
        ocr = subprocess.run(['tesseract', picture.name, 'stdout', '-l', 'chi_sim', '--psm', '6'],
                             capture_output=True, text=True)
    if ocr.returncode != 0:
        return {'code': 400, 'msg': '图片无法识别'}
    text = letters(ocr.stdout)
    scored = [(len(text & letters(q['question'])) / len(letters(q['question'])), q) for q in BANK]
    found = [q for score, q in sorted(scored, key=lambda s: -s[0]) if score >= 0.5]
    return {'code': 200, 'msg': 'ok' if found else '没有找到相关题目', 'data': found}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/api/tiku/picSearch':
            self.send_error(404)
            return
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        except ValueError:
            body = {}
        answer = json.dumps(search(body, self.headers.get('token')), ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 18080), Handler).serve_forever()
