/*
 * Stand-in for two hosts that can't be reached here:
 *  - the media host that serves the app's audio, video and image files;
 *  - YouTube's video-info service (get_video_info) and its thumbnail host.
 * Plain Node http server, no npm dependencies, listening on 127.0.0.1:1338.
 *
 * Routes:
 *   GET /audio/<any-name>.wav                  -> media/audio.wav
 *   GET /video/<any-name>.mp4                  -> media/video.mp4
 *   GET /images/<name>                         -> media/images/<name>, else 404
 *   GET /youtube/get_video_info?video_id=<ID>  -> status=ok&... when media/youtube/<ID>.mp4 exists,
 *                                                 else status=fail&reason=...
 *   GET /youtube/vi/<ID>/mqdefault.jpg         -> placeholder thumbnail for a known id, else 404
 *   GET /update                                -> a tiny HTML page (the app's update URL)
 */
var http = require('http');
var fs = require('fs');
var path = require('path');
var url = require('url');

var HOST = '127.0.0.1';
var PORT = 1338;
var MEDIA = path.join(__dirname, 'media');

var TYPES = {'.wav': 'audio/wav', '.mp4': 'video/mp4', '.png': 'image/png', '.jpg': 'image/jpeg'};

function sendFile(res, file) {
    fs.readFile(file, function (err, data) {
        if (err) {
            return send(res, 404, 'text/plain', 'Not found\n');
        }
        send(res, 200, TYPES[path.extname(file)] || 'application/octet-stream', data);
    });
}

function send(res, status, type, body) {
    res.writeHead(status, {'Content-Type': type, 'Content-Length': Buffer.byteLength(body)});
    res.end(body);
}

function knownId(id) {
    return /^[A-Za-z0-9_-]+$/.test(id) && fs.existsSync(path.join(MEDIA, 'youtube', id + '.mp4'));
}

function videoInfo(id) {
    if (!knownId(id)) {
        return 'status=fail&reason=' + encodeURIComponent('This video is unavailable.');
    }
    var base = 'http://' + HOST + ':' + PORT + '/video/yt-' + id + '.mp4';
    var list = [
        'itag=22&type=video%2Fmp4&url=' + encodeURIComponent(base),
        'itag=18&type=video%2Fmp4&url=' + encodeURIComponent(base)
    ].join(',');
    return 'status=ok&title=' + encodeURIComponent('Video ' + id) +
        '&url_encoded_fmt_stream_map=' + encodeURIComponent(list);
}

http.createServer(function (req, res) {
    var u = url.parse(req.url, true);
    var p = decodeURIComponent(u.pathname);
    var m;
    console.log(new Date().toISOString() + ' ' + req.method + ' ' + req.url);
    if (/^\/audio\/[^\/]+\.wav$/.test(p)) {
        sendFile(res, path.join(MEDIA, 'audio.wav'));
    } else if (/^\/video\/[^\/]+\.mp4$/.test(p)) {
        sendFile(res, path.join(MEDIA, 'video.mp4'));
    } else if ((m = /^\/images\/([^\/]+)$/.exec(p)) && m[1] !== '..') {
        sendFile(res, path.join(MEDIA, 'images', m[1]));
    } else if (p === '/youtube/get_video_info') {
        send(res, 200, 'application/x-www-form-urlencoded', videoInfo(String(u.query.video_id || '')));
    } else if ((m = /^\/youtube\/vi\/([^\/]+)\/mqdefault\.jpg$/.exec(p)) && knownId(m[1])) {
        sendFile(res, path.join(MEDIA, 'youtube', 'thumbnail.png'));
    } else if (p === '/update') {
        send(res, 200, 'text/html', '<!DOCTYPE html><html><body><h1>Update</h1>' +
            '<p>The newest version of the app is available.</p></body></html>\n');
    } else {
        send(res, 404, 'text/plain', 'Not found\n');
    }
}).listen(PORT, HOST, function () {
    console.log('media stand-in listening on http://' + HOST + ':' + PORT);
});
