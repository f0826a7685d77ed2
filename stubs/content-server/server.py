#!/usr/bin/env python3
"""Stand-in for the app's content server: the Parse backend (parse-server REST API, application
id "traditionalsuit") that com.parse:parse-android 1.17.3 queries for class "AppXML", and the file
host that the rows' "jsonFile" URLs and the JSON catalogues point at.

  python3 stubs/content-server/server.py [--port 8642]

Binds 127.0.0.1 only.
- GET  /parse/classes/<Class>?where=<json>&keys=a,b&limit=n
  POST /parse/classes/<Class> with a JSON body {"where":..., "keys":..., "limit":..., "_method":"GET"}
  (parse-android sends its queries this way) answer {"results":[row, ...]}: the rows listed under
  <Class> in rows.json that equal every key of "where", cut down to the selected keys plus
  objectId/createdAt/updatedAt, at most "limit" of them.
- GET /files/<path> serves files/<path>.
"${BASE}" in rows.json and in the served .json files becomes http://127.0.0.1:<port>.
"""

import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, "files")
ROWS_FILE = os.path.join(HERE, "rows.json")
CONTENT_TYPES = {".json": "application/json; charset=utf-8", ".png": "image/png"}
ROW_META_KEYS = ("objectId", "createdAt", "updatedAt")


class Handler(BaseHTTPRequestHandler):
    base = ""
    rows = {}

    def log_message(self, fmt, *args):
        pass

    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        self.send_body(status, json.dumps(obj).encode("utf-8"), CONTENT_TYPES[".json"])

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/parse/"):
            params = {k: v[0] for k, v in parse_qs(url.query).items()}
            self.answer_parse(url.path, params)
        elif url.path.startswith("/files/"):
            self.answer_file(unquote(url.path[len("/files/"):]))
        else:
            self.send_json(404, {"code": 101, "error": "not found"})

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        params = json.loads(self.rfile.read(length) or b"{}")
        if url.path.startswith("/parse/") and params.get("_method") == "GET":
            self.answer_parse(url.path, params)
        else:
            self.send_json(404, {"code": 101, "error": "not found"})

    def answer_parse(self, path, params):
        parts = path.strip("/").split("/")
        if len(parts) != 3 or parts[1] != "classes":
            self.send_json(404, {"code": 101, "error": "not found"})
            return
        where = params.get("where") or {}
        # parse-android sends "where" as a JSON string and "limit" as a string
        if isinstance(where, str):
            where = json.loads(where)
        keys = params.get("keys")
        if isinstance(keys, str):
            keys = [k for k in keys.split(",") if k]
        limit = int(params.get("limit", 100))
        results = []
        for row in self.rows.get(parts[2], []):
            if any(row.get(k) != v for k, v in where.items()):
                continue
            if keys is None:
                result = dict(row)
            else:
                result = {k: row[k] for k in list(ROW_META_KEYS) + keys if k in row}
            results.append(result)
        self.send_json(200, {"results": results[:limit]})

    def answer_file(self, rel):
        path = os.path.normpath(os.path.join(FILES_DIR, rel))
        if not path.startswith(FILES_DIR + os.sep) or not os.path.isfile(path):
            self.send_body(404, b"not found", "text/plain")
            return
        ext = os.path.splitext(path)[1].lower()
        with open(path, "rb") as f:
            body = f.read()
        if ext == ".json":
            body = body.replace(b"${BASE}", self.base.encode("utf-8"))
        self.send_body(200, body, CONTENT_TYPES.get(ext, "application/octet-stream"))


def main():
    parser = argparse.ArgumentParser(description="Parse and file host stand-in for the app's content")
    parser.add_argument("--port", type=int, default=8642)
    args = parser.parse_args()
    Handler.base = "http://127.0.0.1:%d" % args.port
    with open(ROWS_FILE, encoding="utf-8") as f:
        Handler.rows = json.loads(f.read().replace("${BASE}", Handler.base))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("content server ready on %s (Parse API %s/parse/, files %s/files/)"
          % (Handler.base, Handler.base, Handler.base), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
